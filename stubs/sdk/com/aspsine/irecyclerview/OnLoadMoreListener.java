// Stand-in for the IRecyclerView library: called when the list is scrolled to its last row.
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
