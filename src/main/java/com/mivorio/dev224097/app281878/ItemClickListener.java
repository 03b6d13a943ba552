/*
 * A callback that receives one item's position as an int.
 */
package com.mivorio.dev224097.app281878;

public interface ItemClickListener {
    void onItemClick(int position);
}
