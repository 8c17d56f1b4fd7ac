/*
 * Copies the app's current language and city id into each request at construction.
 */
package ua.com.velladex.velladex.request;

import ua.com.velladex.velladex.app.AppController;

public abstract class BaseRequest {
    public String lang = AppController.getInstance().lang;
    public int city_id = AppController.getInstance().city_id;
}
