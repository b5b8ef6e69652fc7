/*
 * Fixes ItemProvider's item type to ProviderItemData for providers sharing that model.
 */
package provider

import model.ProviderItemData

abstract class TypedItemProvider : ItemProvider<ProviderItemData>()
