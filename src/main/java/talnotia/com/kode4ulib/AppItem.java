package talnotia.com.kode4ulib;

/**
 * One app of the more-apps list, from one row of the server's JSON.
 */
public class AppItem {

    public String apptitle;
    public String appimg;
    public String applink;

    public AppItem(String apptitle, String appimg, String applink, String forceUpdate, String versionCode, String privacy) {
        this.apptitle = apptitle;
        this.appimg = appimg;
        this.applink = applink;
    }
}
