/*
 * BaseService slot with small-app id 9, ninth of ten.
 */
package net.milabex.smallapp.smallwidget.service

class Service8 : BaseService(9)
