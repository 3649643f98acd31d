/*
 * BaseService slot with small-app id 5, fifth of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service4 : BaseService(5)
