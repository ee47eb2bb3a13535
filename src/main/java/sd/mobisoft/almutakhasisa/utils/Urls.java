/*
 * Holds the server base address, the API, image, PDF and icon paths built under it, and the JSON
 * media type for OkHttp request bodies.
 */
package sd.mobisoft.almutakhasisa.utils;

import com.squareup.okhttp.MediaType;

public class Urls {
    public static final String URL = "https://api.example/";
    /**
     * Ends with a slash, so callers append endpoint paths such as app/check_update directly.
     */
    public static final String REQUESTS_URL = URL + "mmit/index.php/api/";
    public static final String IMAGES_URL = URL + "mmit/assets/uploads/imgs/";
    public static final String PDFS_URL = URL + "mmit/assets/uploads/pdf/";
    public static final String ICONS_URL = URL + "mmit/assets/uploads/icons/";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
