/*
 * Backs the drawer's list with five fixed rows from ITEMS. Each holder inflates row_menu, binding
 * writes the row's string resource, and a tap reports the text on screen to the MenuItemListener
 * given at construction.
 */
package s6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilavex.dradevan.R;
import com.prilavex.dradevan.widget.CustomTextview;

/**
 * The drawer's rows, one for each menu item; a tap hands the row's text to the listener.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * The order here is the row order on screen, and getItemCount follows the array's length.
     */
    private static final int[] ITEMS = {R.string.menu_moreapp, R.string.menu_feedback,
            R.string.menu_contactus, R.string.menu_share, R.string.menu_language};
    private final Context context;
    private final MenuItemListener listener;

    public interface MenuItemListener {
        void onMenuItemSelected(String menuText);
    }

    public MenuAdapter(Context context, MenuItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.row_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // setText with a resource id resolves it in the current language, so the text later passed
        // to the listener is localised.
        holder.title.setText(ITEMS[position]);
    }

    @Override
    public int getItemCount() {
        return ITEMS.length;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CustomTextview title;

        MenuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_menu_tv_title);
            // The listener is set once per holder and reads the title at tap time, so a rebound
            // holder reports its current row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onMenuItemSelected(title.getText().toString());
        }
    }
}
