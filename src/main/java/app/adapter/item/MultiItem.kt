/*
 * Lets an item report an integer view type through getItemType.
 */
package app.adapter.item

interface MultiItem {

    fun getItemType(): Int

}
