/*
 * BaseService slot with small-app id 4, fourth of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service3 : BaseService(4)
