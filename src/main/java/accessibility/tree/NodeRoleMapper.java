/*
 * Maps a node to an integer role code. Alerts are detected first, then the node's class name is
 * tested with ClassLoadingCache.isInstanceOf against a fixed sequence of widget classes, and the
 * first match wins. After that come range info, paging actions and collection info, with ViewGroup
 * as the last fallback. Null input or no match gives 0. Because only the first match counts,
 * subclasses are tested before their superclasses. A class name that cannot be loaded by this app
 * matches a widget class only by exact name.
 */
package accessibility.tree;

import android.inputmethodservice.Keyboard;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import node.NodeInfo;

public class NodeRoleMapper {
	public static int getRole(NodeInfo nodeInfo) {
		if (nodeInfo == null)
			return 0;
		// Alert nodes take this code before any class check, whatever their class.
		if (NodeUtils.isAlert(nodeInfo))
			return 34;
		CharSequence className = nodeInfo.getClassName();
		if (ClassLoadingCache.isInstanceOf(className, ImageView.class)) {
			if (nodeInfo.isClickable())
				return 7;
			else
				return 6;
		} else if (ClassLoadingCache.isInstanceOf(className, Switch.class)) {
			return 11;
		} else if (ClassLoadingCache.isInstanceOf(className, ToggleButton.class)) {
			return 13;
		} else if (ClassLoadingCache.isInstanceOf(className, RadioButton.class)) {
			return 9;
		} else if (ClassLoadingCache.isInstanceOf(className, CompoundButton.class)) {
			// CompoundButton comes after its Switch, ToggleButton and RadioButton subclasses and
			// before its own superclass Button, so each of these widgets gets its most specific
			// code.
			return 2;
		} else if (ClassLoadingCache.isInstanceOf(className, Button.class)) {
			return 1;
		} else if (ClassLoadingCache.isInstanceOf(className, CheckedTextView.class)) {
			return 17;
		} else if (ClassLoadingCache.isInstanceOf(className, EditText.class)) {
			return 4;
		}  else if (ClassLoadingCache.isInstanceOf(className, SeekBar.class)
				|| (NodeUtils.hasRangeInfo(nodeInfo) && NodeUtils.hasAction(nodeInfo, android.R.id.accessibilityActionSetProgress))) {
			// SeekBar is tested before its ProgressBar ancestor. A node of any class that has
			// range info and the set-progress action is also treated like a SeekBar, while range
			// info without that action falls to the ProgressBar code below.
			return 10;
		} else if (ClassLoadingCache.isInstanceOf(className, ProgressBar.class)
				|| (NodeUtils.hasRangeInfo(nodeInfo) && !NodeUtils.hasAction(nodeInfo, android.R.id.accessibilityActionSetProgress))) {
			return 18;
		} else if (ClassLoadingCache.isInstanceOf(className, Keyboard.Key.class)) {
			return 32;
		} else if (ClassLoadingCache.isInstanceOf(className, WebView.class)) {
			return 15;
		} else if (ClassLoadingCache.isInstanceOf(className, TabWidget.class)) {
			return 12;
		} else if (ClassLoadingCache.isInstanceOf(className, HorizontalScrollView.class)
				&& nodeInfo.getCollectionInfo() == null) {
			// A HorizontalScrollView that has collection info skips this branch. It also fails the
			// ScrollView test, which is not its ancestor, so it can reach the collection checks at
			// the end.
			return 31;
		} else if (ClassLoadingCache.isInstanceOf(className, ScrollView.class)) {
			return 30;
		} else if (ClassLoadingCache.isInstanceOf(className, ViewPager.class)) {
			return 16;
		} else if (ClassLoadingCache.isInstanceOf(className, Spinner.class)) {
			return 3;
		} else if (ClassLoadingCache.isInstanceOf(className, GridView.class)) {
			return 5;
		} else if (ClassLoadingCache.isInstanceOf(className, AbsListView.class)) {
			// GridView is tested first because it extends AbsListView and would otherwise get the
			// list code.
			return 8;
		} else if (NodeUtils.hasAction(nodeInfo, NodeInfo.NodeAction.PAGE_UP.getId())
				|| NodeUtils.hasAction(nodeInfo, NodeInfo.NodeAction.PAGE_DOWN.getId())
				|| NodeUtils.hasAction(nodeInfo, NodeInfo.NodeAction.PAGE_LEFT.getId())
				|| NodeUtils.hasAction(nodeInfo, NodeInfo.NodeAction.PAGE_RIGHT.getId())) {
			// Any node offering one of the four paging actions gets the same code as a ViewPager.
			return 16;
		} else {
			NodeInfo.CollectionInfo collectionInfo = nodeInfo.getCollectionInfo();
			if (collectionInfo != null) {
				// More than one row and more than one column counts as a grid: 3 rows by 2 columns
				// gives 5, while 1 row by 4 columns gives 8.
				if (collectionInfo.getRowCount() > 1 && collectionInfo.getColumnCount() > 1)
					return 5;
				else
					return 8;
			}
			else if (ClassLoadingCache.isInstanceOf(className, ViewGroup.class)) {
				// Any other container is recognised only through ViewGroup ancestry, after every
				// more specific test has failed.
				return 14;
			}
		}
		return 0;
	}
}
