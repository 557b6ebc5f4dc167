/*
 * Adapts a list of any item type to a RecyclerView, leaving the layout choice and the binding of
 * each row to subclasses. For each view type, onCreateViewHolder first asks getLayoutView for a
 * ready view and inflates the resource from getLayoutId only when that returns null.
 * onBindViewHolder then hands the holder, the item and its position to convert. The list is held
 * by reference and may be null, which the counting, lookup and binding methods treat as empty.
 * ListItemModel is a chainable row model whose type constants and flags describe settings-style
 * rows.
 */
package com.velsatro.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

@ReflectModel
public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.QuickViewHolder> {
    /**
     * Held by reference rather than copied, so changes the caller makes to the list show up here;
     * it stays null after the no-argument constructor until setData is called.
     */
    private List<T> mDatas;
    public QuickAdapter() {

    }

    public QuickAdapter(List<T> datas) {
        this.mDatas = datas;
    }

    /**
     * Called from onBindViewHolder for each bound row; itemPosition is the adapter position, the
     * same index used to read the item from the list.
     */
    public abstract void convert(QuickViewHolder holder, T data, int itemPosition);

    /**
     * Used only when getLayoutView returns null for this view type; a value of zero or below makes
     * create return an empty plain View instead of inflating.
     */
    public abstract int getLayoutId(int viewType);

    /**
     * Override to build the row view in code; a non-null result bypasses getLayoutId for that view
     * type.
     */
    public View getLayoutView(ViewGroup parent, int viewType) {
        return null;
    }

    @NonNull
    @Override
    public QuickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View customView = getLayoutView(parent, viewType);
        if (customView != null) {
            return new QuickViewHolder(customView);
        } else {
            return QuickViewHolder.create(parent, getLayoutId(viewType));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull QuickViewHolder holder, int position) {
        // With a null or empty list there is no item to pass to convert, so the row is left
        // unbound instead of get(position) throwing.
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }

        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getData() {
        return mDatas;
    }

    /**
     * Only swaps the reference; no notify method is called here, so the caller must tell the
     * RecyclerView that the data changed.
     */
    public void setData(List<T> datas) {
        this.mDatas = datas;
    }

    public T getItemData(int position) {
        if (mDatas == null) {
            return null;
        }
        // Accepts 0 through size-1: with a list of 3, positions 3 and -1 both give null, and with
        // an empty list every position does because size-1 is -1.
        if (position < 0 || position > mDatas.size() - 1) {
            return null;
        }
        return mDatas.get(position);
    }

    /**
     * 获取数据在列表中的位置
     * @param object 数据对象
     * @return 在列表中的位置
     */
    public int getDataPosition(T object) {
        // Returns -1 both for a null or empty list and when the object is absent; indexOf matches
        // with equals, so the first equal element's index is returned.
        return getItemCount() == 0 ? -1 : getData().indexOf(object);
    }

    /**
     * Wraps one row view; rootView is the same view as itemView, and each holder gets its own
     * empty viewCache.
     */
    public static class QuickViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SparseArray<View> viewCache;

        public QuickViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            viewCache = new SparseArray<>();
        }

        public static QuickViewHolder create(ViewGroup parent, int layoutId) {
            // A non-positive layout id yields a blank View built from the parent's context instead
            // of attempting inflation, so such rows show nothing.
            if (layoutId <= 0) {
                return new QuickViewHolder(new View(parent.getContext()));
            }
            // attachToRoot is false so RecyclerView, not the inflater, adds the view to the
            // parent, while the parent still supplies the layout params.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new QuickViewHolder(itemView);
        }


    }

    /**
     * Describes one row; type holds one of the TYPE_ constants, and every setter returns this so
     * calls can be chained.
     */
    @ReflectModel
    public static class ListItemModel {
        public static final int TYPE_GROUP = 1;
        public static final int TYPE_ITEM = 2;
        public static final int TYPE_TEXT = 3;
        public static final int TYPE_SWITCH = 4;
        public static final int TYPE_TIP = 5;
        public static final int TYPE_RADIO = 6;
        public static final int TYPE_MORE = 7;
        public static final int TYPE_PLACEHOLDER = 8;
        public static final int TYPE_CUSTOM_VIEW = 9;

        private String key;
        private String text;
        private String desc;
        /**
         * Icons can be given as a resource id, a URL, a Drawable, a Bitmap or a Base64 string;
         * nothing in this class picks between them.
         */
        private Integer icon;
        private String urlIcon;
        private Drawable drawableIcon;
        private Bitmap bitmapIcon;
        private int groupId;
        private String groupKey;
        private String base64Icon;
        private Integer type;
        private Object data;
        private boolean showRightIcon;
        private String value;
        private String hint;
        private Uri uri;
        private File file;
        /**
         * Rows start enabled, visible and expanded, while checked starts false and groupId starts
         * at 0.
         */
        private boolean enabled = true;
        private boolean visible = true;
        private boolean expand = true;
        private boolean checked;

        /**
         * Resolves through the chain to TYPE_ITEM with icon 0 and the right icon shown.
         */
        public ListItemModel(String key, String text) {
            this(key, text, TYPE_ITEM);
        }

        /**
         * Same defaults as the two-argument form, plus the value.
         */
        public ListItemModel(String key, String text, String value) {
            this(key, text, TYPE_ITEM, value, 0, true);
        }

        public ListItemModel(String key, String text, Integer type) {
            this(key, text, type, 0);
        }

        public ListItemModel(String key, String text, Integer type, Integer icon) {
            this(key, text, type, icon, true);
        }

        /**
         * Every other constructor ends here; fields not set are left at their declared defaults,
         * and value stays null unless the six-argument form sets it.
         */
        public ListItemModel(String key, String text, Integer type, Integer icon, boolean showRightIcon) {
            this.key = key;
            this.text = text;
            this.type = type;
            this.icon = icon;
            this.showRightIcon = showRightIcon;
        }

        public ListItemModel(String key, String text, String value, Integer icon) {
            this(key, text, TYPE_ITEM, value, icon, true);
        }

        /**
         * Delegates first and assigns value afterwards; the (key, text, value) form reaches here
         * with TYPE_ITEM, icon 0 and showRightIcon true.
         */
        public ListItemModel(String key, String text, Integer type, String value, Integer icon, boolean showRightIcon) {
            this(key, text, type, icon, showRightIcon);
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public ListItemModel setKey(String key) {
            this.key = key;
            return this;
        }

        public String getText() {
            return text;
        }

        public ListItemModel setText(String text) {
            this.text = text;
            return this;
        }

        public String getDesc() {
            return desc;
        }

        public ListItemModel setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Integer getIcon() {
            return icon;
        }

        public ListItemModel setIcon(Integer icon) {
            this.icon = icon;
            return this;
        }

        public int getGroupId() {
            return groupId;
        }

        public ListItemModel setGroupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public ListItemModel setGroupKey(String groupKey) {
            this.groupKey = groupKey;
            return this;
        }

        public Integer getType() {
            return type;
        }

        public ListItemModel setType(Integer type) {
            this.type = type;
            return this;
        }

        public Object getData() {
            return data;
        }

        public ListItemModel setData(Object data) {
            this.data = data;
            return this;
        }

        public boolean isShowRightIcon() {
            return showRightIcon;
        }

        public ListItemModel setShowRightIcon(boolean showRightIcon) {
            this.showRightIcon = showRightIcon;
            return this;
        }

        public String getValue() {
            return value;
        }

        public ListItemModel setValue(String value) {
            this.value = value;
            return this;
        }

        public Uri getUri() {
            return uri;
        }

        public ListItemModel setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public String getBase64Icon() {
            return base64Icon;
        }

        public ListItemModel setBase64Icon(String base64Icon) {
            this.base64Icon = base64Icon;
            return this;
        }

        public File getFile() {
            return file;
        }

        public ListItemModel setFile(File file) {
            this.file = file;
            return this;
        }

        public String getHint() {
            return hint;
        }

        public ListItemModel setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public ListItemModel setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public boolean isVisible() {
            return visible;
        }

        public ListItemModel setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public String getUrlIcon() {
            return urlIcon;
        }

        public ListItemModel setUrlIcon(String urlIcon) {
            this.urlIcon = urlIcon;
            return this;
        }

        public Drawable getDrawableIcon() {
            return drawableIcon;
        }

        public ListItemModel setDrawableIcon(Drawable drawableIcon) {
            this.drawableIcon = drawableIcon;
            return this;
        }

        public Bitmap getBitmapIcon() {
            return bitmapIcon;
        }

        public ListItemModel setBitmapIcon(Bitmap bitmapIcon) {
            this.bitmapIcon = bitmapIcon;
            return this;
        }

        public boolean isExpand() {
            return expand;
        }

        public ListItemModel setExpand(boolean expand) {
            this.expand = expand;
            return this;
        }

        public boolean isChecked() {
            return checked;
        }

        public ListItemModel setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }
    }

}
