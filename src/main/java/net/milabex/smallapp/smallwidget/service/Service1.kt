/*
 * BaseService slot with small-app id 2, second of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service1 : BaseService(2)
