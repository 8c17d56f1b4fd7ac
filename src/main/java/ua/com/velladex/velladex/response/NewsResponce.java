/*
 * Holds the parsed news reply; its single list comes only through getNews_array and is never set
 * here.
 */
package ua.com.velladex.velladex.response;

import java.util.List;

import ua.com.velladex.velladex.model.News;

/**
 * Reply of news: {"news_array": [...]}.
 */
public class NewsResponce {
    private List<News> news_array;

    public List<News> getNews_array() {
        return news_array;
    }
}
