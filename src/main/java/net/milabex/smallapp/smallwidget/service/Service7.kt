/*
 * BaseService slot with small-app id 8, eighth of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service7 : BaseService(8)
