/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package cn.m15.gotransfer.ui.activity;

class PlaceholderActivityHelper {
}
