/*
 * BaseService slot with small-app id 7, seventh of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service6 : BaseService(7)
