package ua.com.velladex.velladex.interfaces;

public interface AsyncTaskCompleteListener<T> {

    /**
     * Notifies the completion of the passed AsyncTask to the implementing listener.
     * 
     * @param asyncTask
     *            The AsyncTask instance of which the execution completed.
     */
    public abstract void onTaskComplete(T asyncTask);

}
