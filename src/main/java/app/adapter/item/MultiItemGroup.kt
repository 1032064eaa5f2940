/*
 * A marker subtype of MultiItem that declares no members.
 */
package app.adapter.item

interface MultiItemGroup : MultiItem
