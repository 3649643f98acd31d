/*
 * Widget data row; Serializable so EditDialog can carry it in fragment arguments.
 */
package net.milabex.smallapp.smallwidget.db

import java.io.Serializable

data class WidgetInfo(val id: Int, val hostId: Int, val widget_id: Int, val order: Int, val name: String, val width: Int?, val height: Int?, val x: Int, val y: Int, val isBlack: Boolean) : Serializable
