/*
 * BaseService slot with small-app id 1, first of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service0 : BaseService(1)
