// Stand-in for the IRecyclerView library: called when a refresh starts (pull or setRefreshing(true)).
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
