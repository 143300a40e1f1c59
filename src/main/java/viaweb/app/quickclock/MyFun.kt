/*
 * Declares an interface with one no-argument method, fun2.
 */
package viaweb.app.quickclock

interface MyFun {

    fun fun2()
}
