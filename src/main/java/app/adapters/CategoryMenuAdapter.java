/*
 * Binds a list of menu items to rows inflated from the item_menu layout, showing each item's icon
 * and title. A click on a row hands the item's id to the listener given at construction, and the
 * listener decides what the id means. The list is held by reference, and the adapter reads it
 * afresh on every bind and count.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvizo.xtreamproiptv.models.MenuItem;

import java.util.List;

import app.callbacks.menu.CategoryClickListener;

import brtec.netflix.playcine.R;

/**
 * Shows the menu items, each with its icon and title; a click reports the item's id.
 */
public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.ViewHolder> {
    private final Context context;
    private final List<MenuItem> items;
    private final CategoryClickListener listener;

    /**
     * The list is kept as given, not copied, so changes to it reach the rows only after the usual
     * adapter notify call.
     */
    public CategoryMenuAdapter(Context context, List<MenuItem> items, CategoryClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false: the RecyclerView attaches the row itself, and the
        // parent only resolves the row's layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        // A new click listener is set on every bind, so a recycled row reports the id of the item
        // now bound to it, not the one it showed first.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item.getId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The icon and title views are found once, when the row is created, so binding does no
            // view lookups.
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
