/*
 * A RecyclerView row holder that registers itself as its item view's click listener and offers
 * text binding plus showing or hiding an optional details view. Subclasses must assign label
 * before bindText is called and may assign details.
 */
package com.dorvomex.sdk.internal.maps.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public abstract class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView label;
    public View details;

    public SearchItemViewHolder(View itemView) {
        super(itemView);
        // Registered in the constructor, so every item click reaches onClick, which does nothing
        // unless a subclass overrides it.
        itemView.setOnClickListener(this);
    }

    public void onItemBound(String name){

    }

    public void onItemUpdated(String name){

    }

    /**
     * label must already be assigned, or this throws NullPointerException.
     */
    public void bindText(String name){
        label.setText(name);
    }

    @Override
    public void onClick(View view)
    {

    }

    public void showDetails(){
        if (details != null)
            details.setVisibility(View.VISIBLE);
    }

    public void hideDetails(){
        // INVISIBLE keeps the space that details takes up in the layout, unlike GONE.
        if (details != null)
            details.setVisibility(View.INVISIBLE);
    }
}
