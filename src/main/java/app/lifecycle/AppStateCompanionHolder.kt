/*
 * Declares an abstract class whose companion object is empty.
 */
package app.lifecycle

abstract class AppStateCompanionHolder {

    companion object{

    }
}
