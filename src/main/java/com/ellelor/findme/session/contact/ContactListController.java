/*
 * Owns a contact list shown in a RecyclerView: it holds the items, wraps them in a multi-type
 * adapter and fills them from a data source through a ContactLoader. refresh starts a load, and
 * the loader calls updateItems with the result. updateItems replaces the items, lets the subclass
 * react in onItemsUpdated, then redraws the list.
 */
package com.ellelor.findme.session.contact;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ellelor.findme.repo.data.BaseContactSource;
import com.ellelor.findme.session.model.BaseContactItem;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactListController {

    private Context context;
    private BaseContactSource dataSource;

    private BaseContactAdapter itemProvider;
    private MultiTypeAdapter<BaseContactItem> adapter;

    private List<BaseContactItem> items;

    private RecyclerView recyclerView;

    private ContactLoader loader;

    public ContactListController(Context context, BaseContactSource dataSource) {
        // The list is created first so that the item provider and the adapter both read this same
        // instance.
        this.items = new ArrayList<>();
        this.itemProvider = new BaseContactAdapter<BaseContactItem>(){
            @Override
            public BaseContactItem getItem(int position) {
                return items.get(position);
            }
        };

        this.context = context;
        this.dataSource = dataSource;
        initAdapter();
    }

    public void setRecyclerView(RecyclerView rv, RecyclerView.ItemDecoration divider) {
        // Detaches the adapter from any earlier RecyclerView before switching views. A null
        // divider adds no decoration.
        if(recyclerView != null)
            recyclerView.setAdapter(null);

        recyclerView = rv;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        if(divider != null)
            recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);
    }

    public void refresh(boolean forced) {
        // Loads when forced or when the source says it has not loaded yet. A call made while a
        // load is still running is dropped by the loader.
        if( forced || !dataSource.isLoaded() ){
            loader.load();
        }
    }

    public List<BaseContactItem> getItems() {
        return items;
    }

    public MultiTypeAdapter<BaseContactItem> getAdapter() {
        return adapter;
    }

    private void initAdapter() {
        adapter = new MultiTypeAdapter<>(context, items, itemProvider);

        loader = new ContactLoader(dataSource, list -> updateItems(list));
    }

    private void updateItems(List<BaseContactItem> list) {
        // A null result leaves the current items untouched. The contents are replaced in place, so
        // the list object given to the adapter stays the same. onItemsUpdated runs before the
        // notify, so any change it makes to the items appears in the same redraw.
        if(list != null) {
            items.clear();
            items.addAll(list);

            onItemsUpdated();

            adapter.notifyDataSetChanged();
        }
    }

    public abstract void onItemsUpdated();
}
