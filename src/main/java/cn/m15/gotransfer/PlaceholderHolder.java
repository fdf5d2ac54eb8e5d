/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.m15.gotransfer;

class PlaceholderHolder {
}
