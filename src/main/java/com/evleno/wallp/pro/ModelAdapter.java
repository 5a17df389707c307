/*
 * Lists ModelData entries as text rows, each showing the model name. Tapping a row's text starts
 * ModelWallpaper and hands it the tapped entry as the serialized "object" extra.
 */
package com.evleno.wallp.pro;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.RecyclerViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ModelData> models;
    public Context context;

    ModelAdapter(Context context, ArrayList<ModelData> models) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The caller's list is stored, not copied, so edits to it appear only after the adapter is
        // notified.
        this.models = models;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.model_textview, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        ModelData model = models.get(position);
        // A null name leaves the text view empty.
        holder.modelName.setText( model.getModel_Name());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView modelName;

        RecyclerViewHolder(View view) {
            super(view);
            modelName = view.findViewById(R.id.textview_recycle);
            // The listener is set once per holder; binding only changes the text, so the listener
            // stays valid through recycling.
            modelName.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ModelWallpaper.class);
            // Uses the position at the moment of the tap, not the one from binding.
            intent.putExtra("object", models.get(getAdapterPosition()));
            context.startActivity(intent);
        }
    }
}
