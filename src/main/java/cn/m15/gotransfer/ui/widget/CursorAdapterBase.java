/*
 * Maps CursorTreeAdapter's group and child callbacks onto folder-row and grid-row hooks, and gets
 * each folder's children through queryBucket. getChildView is taken over so that binding goes to
 * bindGridRow with the group position, which the stock bindChildView signature cannot carry;
 * bindChildView is therefore left empty.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;

/**
 * A CursorTreeAdapter whose groups are folder rows and whose children are grid rows; a grid row
 * is also told the position of its folder.
 */
public abstract class CursorAdapterBase extends CursorTreeAdapter {
    /**
     * Kept because getChildView needs a Context to pass to the row hooks.
     */
    private final Context context;

    public CursorAdapterBase(Cursor cursor, Context context) {
        super(cursor, context);
        this.context = context;
    }

    /**
     * The children cursor of one folder row; the adapter closes it.
     */
    protected abstract Cursor queryBucket(Cursor group);

    protected abstract View newFolderRow(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent);

    protected abstract void bindFolderRow(View view, Context context, Cursor cursor, boolean isExpanded);

    protected abstract View newGridRow(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent);

    protected abstract void bindGridRow(View view, Context context, Cursor cursor, boolean isLastChild, int panelPosition);

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        return queryBucket(groupCursor);
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return newFolderRow(context, cursor, isExpanded, parent);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        bindFolderRow(view, context, cursor, isExpanded);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return newGridRow(context, cursor, isLastChild, parent);
    }

    /**
     * Left empty: getChildView binds child rows itself through bindGridRow.
     */
    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // getChild moves the folder's children cursor to the row.
        Cursor cursor = (Cursor) getChild(groupPosition, childPosition);
        // A null means there is no usable children cursor for that folder and row; this is treated
        // as an error rather than drawn.
        if (cursor == null) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // A recycled convertView is reused as it is, so every grid row view must suit the children
        // of any folder.
        View view = convertView != null ? convertView : newChildView(context, cursor, isLastChild, parent);
        // groupPosition is passed as panelPosition so a row knows which folder it belongs to.
        bindGridRow(view, context, cursor, isLastChild, groupPosition);
        return view;
    }
}
