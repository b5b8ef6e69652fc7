/*
 * Overrides i() to give the containing a_2 a single entry built by c_2.F.a. The flag passed to
 * c_2.F.a is true for a SuspendFunction kind and false for a plain Function kind. Any other
 * FunctionClassKind yields an empty list.
 */
package reflect.functions

import reflect.functions.a_2
import reflect.functions.c_2

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind

import qb.e_2

import vb.n_2

class FunctionTypeClassDescriptor(
    storageManager: n_2,
    containingClass: a_2
) : e_2(
    storageManager,
    containingClass
) {
    override fun i(): List<kotlin.reflect.jvm.internal.impl.descriptors.e_2> {
        return when((l() as a_2).P0()) {
            FunctionClassKind.SuspendFunction -> listOf(
                c_2.F.a(
                    l() as a_2,
                    true
                )
            )

            FunctionClassKind.Function -> listOf(
                c_2.F.a(
                    l() as a_2,
                    false
                )
            )

            else -> {
                emptyList()
            }
        }
    }
}
