// Stand-in for the BottomNavigationBar library's view: a row with one tappable title per item of the
// menu given by app:navigation_menu, followed by the view inflated from app:action_layout. A tap
// tells the listener which MenuItem was selected.
package io.github.vejei.bottomnavigationbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quadazo.entendenciasdos.R;

public class BottomNavigationBar extends LinearLayout {
    private OnNavigationItemSelectedListener listener;
    private View actionView;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationBar);
        int menuRes = a.getResourceId(R.styleable.BottomNavigationBar_navigation_menu, 0);
        int actionLayout = a.getResourceId(R.styleable.BottomNavigationBar_action_layout, 0);
        a.recycle();
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                addItem(menu.getItem(i));
            }
        }
        if (actionLayout != 0) {
            actionView = LayoutInflater.from(context).inflate(actionLayout, this, false);
            addView(actionView);
        }
    }

    private void addItem(MenuItem item) {
        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setGravity(Gravity.CENTER);
        title.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNavigationItemSelected(item);
            }
        });
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public View getActionView() {
        return actionView;
    }

    public interface OnNavigationItemSelectedListener {
        void onNavigationItemSelected(MenuItem item);
    }
}
