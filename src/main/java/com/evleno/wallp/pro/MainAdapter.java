/*
 * Shows wallpapers in a RecyclerView, one inflated thumbnail layout per item. Each item's image
 * comes from the thumbnail base address plus its thumbnail name, and its caption comes from its
 * name. Tapping a thumbnail opens DowaloadActivityFavorite, passing the tapped Wallpaper as the
 * "object" extra.
 */
package com.evleno.wallp.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MainAdapter extends RecyclerView.Adapter<MainAdapter.RecyclerViewHolder>{
    private LayoutInflater inflater;
    private ArrayList<Wallpaper> wallpaperDataObjectArray;
    private Context context;
    MainAdapter(Context context, ArrayList<Wallpaper> dataSet){
        inflater=LayoutInflater.from(context);
        // The caller's list is kept by reference, so the caller's later edits appear only after
        // the adapter is notified.
        wallpaperDataObjectArray=dataSet;
        this.context=context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view=inflater.inflate(R.layout.thumbnail,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        Wallpaper object=wallpaperDataObjectArray.get(position);
        // The thumbnail value is appended directly to the base, so it has to be a bare file name.
        holder.thumbnail.setImageURI(Uri.parse(StaticVariables.baseThumbURL+object.getThumbnail()));
        holder.wallaperName.setText(object.getName());
    }

    @Override
    public int getItemCount() {
        return wallpaperDataObjectArray.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView thumbnail;
        TextView wallaperName;
        RecyclerViewHolder(View view){
            super(view);
            thumbnail=view.findViewById(R.id.thumbnail);
            wallaperName=view.findViewById(R.id.wallName);
            // Only the image reacts to taps; the name text does not.
            thumbnail.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            final Intent intent=new Intent(context,DowaloadActivityFavorite.class);
            // The item is looked up by the holder's position when it is clicked, so a recycled
            // holder still opens the item it currently shows.
            intent.putExtra("object",wallpaperDataObjectArray.get(getAdapterPosition()));
            context.startActivity(intent);
        }
    }
}
