/*
 * Inflates one row per Article and fixes the image height to a 16:9 share of the screen width when
 * the view is created, so the height doesn't change when rows are recycled. Binding fills the
 * text, starts a Glide load and sets the click handler that starts SecondMainActivity.
 */
package articles;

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

import java.util.ArrayList;

import learn.all.anime.drawing.R;

/**
 * The rows of the Articles tab: title, author and main image. A row opens the article reader
 * (SecondMainActivity with "id") on its article. The image is as wide as the screen, 16:9.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Article> articles;
    /**
     * A width of zero or less leaves the image height as the layout sets it.
     */
    private final int screenWidth;

    public ArticleAdapter(Context context, ArrayList<Article> articles, int screenWidth) {
        this.context = context;
        this.articles = articles;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.articles_item, parent, false);
        if (screenWidth > 0) {
            ImageView image = view.findViewById(R.id.articleImage);
            // Integer math, for example a width of 1080 gives 1080 * 9 / 16 = 607.
            image.getLayoutParams().height = screenWidth * 9 / 16;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final, so the click listener opens the article of the position being bound.
        final Article article = articles.get(position);
        holder.title.setText(article.getTitle());
        holder.author.setText(article.getAuthor());
        // The placeholder shows while the image loads.
        Glide.with(context).load(article.getImg()).placeholder(R.drawable.tile_default_diet).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SecondMainActivity.class);
                // Sent as text, because SecondMainActivity also gets "id" as a path segment string
                // from MainActivity.
                intent.putExtra("id", String.valueOf(article.getId()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Caches the three view lookups so binding doesn't search the row again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView author;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.articleTitle);
            author = itemView.findViewById(R.id.articleAuthor);
            image = itemView.findViewById(R.id.articleImage);
        }
    }
}
