/*
 * Binds saved BannerItems to rows with Glide-loaded images. A tap opens SecondMainActivity with
 * the item's name, the same extra the home banners send, so a favourite leads to the same video
 * list as its banner. The adapter never changes the list it holds, so the caller must notify it
 * after any edit.
 */
package favorites;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;

import java.util.ArrayList;

import learn.all.anime.drawing.R;

/** The favourite categories (image and name); a row opens the category's videos. */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.Holder> {

    private final Context context;
    private final ArrayList<BannerItem> items;

    public FavoriteAdapter(Context context, ArrayList<BannerItem> items) {
        this.context = context;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.favorite_image);
            name = view.findViewById(R.id.favorite_name);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Only the name and image are read, so any video fields on the item are ignored here.
        final BannerItem item = items.get(position);
        holder.name.setText(item.getName());
        Glide.with(context).load(item.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, SecondMainActivity.class).putExtra("name", item.getName())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
