/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

class DialogPlaceholder {

}
