// Stand-in for it.sephiroth.android.library.bottomnavigation.BottomNavigation (the sephiroth
// bottom-navigation library), which can't be used here (see shared/BUILD-NOTES.md). A horizontal
// row with one clickable child (icon over title) per item of the menu resource named by the
// attribute app:bbn_entries="@menu/..." (res/values/attrs_bottomnavigation.xml). Each child has
// its menu item's id. A click on an item calls onMenuItemSelect(itemId, position, true), or
// onMenuItemReselect when that item was also the last one clicked (none is selected at first).
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import learn.all.anime.drawing.R;

public class BottomNavigation extends LinearLayout {

    public interface OnMenuItemSelectionListener {
        void onMenuItemSelect(int itemId, int position, boolean fromUser);

        void onMenuItemReselect(int itemId, int position, boolean fromUser);
    }

    private OnMenuItemSelectionListener listener;
    private int selectedIndex = -1;

    public BottomNavigation(Context context) {
        this(context, null);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigation);
        int menuRes = a.getResourceId(R.styleable.BottomNavigation_bbn_entries, 0);
        a.recycle();
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                addItemView(menu.getItem(i), i);
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectionListener listener) {
        this.listener = listener;
    }

    private void addItemView(final MenuItem item, final int position) {
        Context context = getContext();
        LinearLayout itemView = new LinearLayout(context);
        itemView.setId(item.getItemId());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        int pad = dp(6);
        itemView.setPadding(pad, pad, pad, pad);
        itemView.setClickable(true);
        itemView.setContentDescription(item.getTitle());
        Drawable icon = item.getIcon();
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.addView(iconView, new LayoutParams(dp(24), dp(24)));
        }
        TextView titleView = new TextView(context);
        titleView.setText(item.getTitle());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        itemView.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean reselect = selectedIndex == position;
                selectedIndex = position;
                if (listener == null) {
                    return;
                }
                if (reselect) {
                    listener.onMenuItemReselect(item.getItemId(), position, true);
                } else {
                    listener.onMenuItemSelect(item.getItemId(), position, true);
                }
            }
        });
        addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
