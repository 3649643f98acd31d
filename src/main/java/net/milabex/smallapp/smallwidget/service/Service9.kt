/*
 * BaseService slot with small-app id 10, last of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service9 : BaseService(10)
