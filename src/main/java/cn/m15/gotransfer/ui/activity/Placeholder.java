/*
 * An empty package-private class with no fields or methods.
 */
package cn.m15.gotransfer.ui.activity;

class Placeholder {

}
