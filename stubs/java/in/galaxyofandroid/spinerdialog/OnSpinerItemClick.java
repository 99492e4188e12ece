/*
 * Stand-in for the SearchableSpinner library's pick listener (in.galaxyofandroid.spinerdialog),
 * which no reachable registry serves.
 */
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
