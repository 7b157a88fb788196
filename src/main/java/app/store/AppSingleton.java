/*
 * Keeps one process-wide AppSingleton holding an ErrorCallback slot: getInstance creates it lazily
 * on first use, while setInstance can replace it at any time.
 */
package app.store;

public class AppSingleton {
    public static volatile AppSingleton myInstance;
    public ErrorCallback helper = null;

    public static void setInstance(AppSingleton instance) {
        myInstance = instance;
    }

    public static AppSingleton getInstance() {
        // Double-checked locking: because the field is volatile, an instance built inside the lock
        // is visible to threads that read it without locking.
        if (myInstance == null)
            synchronized (AppSingleton.class) {
               if (myInstance == null)
                   myInstance = new AppSingleton();
            }

        return myInstance;
    }
    public ErrorCallback getHelper() {
        return helper;
    }

    public void setHelper(ErrorCallback helper) {
        this.helper = helper;
    }
}
