/*
 * Holds one restaurant listing as a serializable bean: contact details, location, display names,
 * and lists of services, kitchens and phones. The data goes in through the full constructor or the
 * setters and comes out through the getters. Apart from getRating, no method derives or checks
 * anything. The lists are stored by reference, so this object and the caller share them.
 * Serializing the object also serializes the list elements, so it only works when the element
 * objects are serializable too.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;
import java.util.List;

public class Restoran implements Serializable{
    private int id;
    private String name,email,web_site,image_src,address,service_name,kitchen_name;
    /**
     * service_row has its own setter and getter, and the constructor never touches it.
     */
    private String service_row;
    /**
     * Boxed Character, so status is null until the constructor or setStatus sets it, and code that
     * unboxes it must check for null first.
     */
    private Character status;
    private String city;
    /**
     * An int logo value, stored separately from the image_src string; the two are set
     * independently and never compared.
     */
    private int logo_image;
    private List<Services> services;
    private List<Kitchens> kitchens;
    private String workTime;

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * These coordinates stay at 0.0 unless setLatitude or setLongitude is called, because the full
     * constructor does not set them.
     */
    private double latitude;
    private double longitude;

    public void setService_row(String service_row) {
        this.service_row = service_row;
    }

    public String getService_row() {
        return service_row;

    }

    private List<Phones> phones;
    public Restoran() {
    }
    /**
     * Assigns each argument as given. id, type, workTime, service_row and both coordinates keep
     * their defaults (0, null and 0.0). The three lists are kept by reference, not copied.
     */
    public Restoran(String name, String email, Character status, String city, String web_site, int logo_image, String image_src, String address, String service_name, String kitchen_name, List<Services> services, List<Kitchens> kitchens,List<Phones> phones) {
        this.name = name;
        this.email = email;
        this.status = status;
        this.city = city;
        this.web_site = web_site;
        this.logo_image = logo_image;
        this.image_src = image_src;
        this.address = address;
        this.service_name = service_name;
        this.kitchen_name = kitchen_name;
        this.services = services;
        this.kitchens = kitchens;
        this.phones = phones;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(Character status) {
        this.status = status;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setWeb_site(String web_site) {
        this.web_site = web_site;
    }

    public void setLogo_image(int logo_image) {
        this.logo_image = logo_image;
    }

    public void setImage_src(String image_src) {
        this.image_src = image_src;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public void setKitchen_name(String kitchen_name) {
        this.kitchen_name = kitchen_name;
    }

    public void setServices(List<Services> services) {
        this.services = services;
    }

    public void setKitchens(List<Kitchens> kitchens) {
        this.kitchens = kitchens;
    }

    public void setPhones(List<Phones> phones) {
        this.phones = phones;
    }

    public List<Phones> getPhones(){
        return phones;
    }
    /**
     * Always returns 1 whatever the object holds, so every restaurant reports the same rating.
     */
    public int getRating(){

        return 1;
    }
    public String getEmail() {
        return email;
    }

    public Character getStatus() {
        return status;
    }

    public String getCity() {
        return city;
    }

    public String getWeb_site() {
        return web_site;
    }

    public int getLogo_image() {
        return logo_image;
    }
    public String getImage_src() {
        return image_src;
    }

    public String getAddress() {
        return address;
    }

    public String getService_name() {
        return service_name;
    }

    public String getKitchen_name() {
        return kitchen_name;
    }

    public List<Services> getServices() {

        return services;
    }
    public List<Kitchens> getKitchens(){
        return kitchens;
    }
    public String getName(){
        return name;
    }
}
