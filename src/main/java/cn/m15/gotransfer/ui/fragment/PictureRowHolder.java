/*
 * Kept as a row's tag so binding a recycled row skips repeated findViewById; one holder type
 * serves both row kinds.
 */
package cn.m15.gotransfer.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Folder rows fill the first four fields; grid rows fill the four cells.
 */
class PictureRowHolder {
	//folder
	ImageView icon;
	TextView title;
	View checkBox;
	View badge;
	
	//image
	View firstCell;
	View secondCell;
	View thirdCell;
	View fourthCell;

}
