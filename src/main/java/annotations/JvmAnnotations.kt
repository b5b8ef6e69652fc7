/*
 * Holds a fixed ordered set built by passing six x_2 values through b_2.m. It checks a class by
 * handing klass.b a visitor that sets a flag when b receives a classId equal to w_2.a.a().
 */
package annotations

import db.r_2
import hb.b_2
import hb.c_2
import ma.p0_2
import ua.w_2
import ua.x_2

internal object JvmAnnotations {
    val annotationClassIds: Set<b_2> = linkedSetOf(*arrayOf<c_2>(
        x_2.a,
        x_2.k, x_2.l,
        x_2.d_3, x_2.f, x_2.i
    ).map(b_2::m).toTypedArray())

    val repeatableAnnotationId: b_2 = b_2.m(x_2.j)

    fun hasRepeatableAnnotation(klass: r_2): Boolean {
        var result = false
        klass.b(object : r_2.c_2 {
            override fun a() {}

            override fun b(classId: b_2, source: p0_2): r_2.a_2? {
                if (classId == w_2.a.a()) {
                    result = true
                }
                return null
            }
        }, null)

        return result
    }
}
