/*
 * Scrolls the breadcrumb bar to its far end so the deepest folder shows after new crumbs are set.
 */
package cn.m15.gotransfer.ui.fragment;

class ScrollToEndTask implements Runnable {

    final FileChooserFragment fragment;

    ScrollToEndTask(FileChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.pathBar.scrollTo(Integer.MAX_VALUE);
    }

}
