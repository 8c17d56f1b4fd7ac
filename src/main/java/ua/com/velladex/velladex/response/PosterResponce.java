/*
 * Response holder for an integer code and a list of Posters. Both can be read through getters, and
 * no setters are declared.
 */
package ua.com.velladex.velladex.response;

import java.util.List;

import ua.com.velladex.velladex.model.Posters;

public class PosterResponce  {
    private int code;
    private List<Posters> posters;

    public int getCode() {
        return code;
    }

    public List<Posters> getPosters() {
        return posters;
    }
}
