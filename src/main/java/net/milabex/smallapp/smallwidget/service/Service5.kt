/*
 * BaseService slot with small-app id 6, sixth of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service5 : BaseService(6)
