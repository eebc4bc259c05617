/*
 * Declares no members; TaskListFragment implements it as a marker.
 */
package app.task.contract;

public interface Refreshable {

}
