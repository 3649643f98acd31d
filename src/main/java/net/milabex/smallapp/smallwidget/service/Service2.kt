/*
 * BaseService slot with small-app id 3, third of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service2 : BaseService(3)
