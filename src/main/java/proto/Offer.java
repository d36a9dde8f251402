/*
 * Holds what an inline ad needs to show one app: title, description, icon and image links
 * including a landscape image, the package name, the link to open and its campaign, plus the
 * trackable and directOpen flags.
 */
package proto;

/** One app of an ad server answer, as an inline ad shows it. */
public final class Offer extends GeneratedMessageBuilder {
  static final String FIELDS = "title description iconUrl imagePath imageUrl landscapeImageUrl packageName"
      + " link campaign trackable directOpen";
  public static final Offer DEFAULT_INSTANCE = new Offer();

  public String title;
  public String description;
  public String iconUrl;
  public String imagePath;
  public String imageUrl;
  public String landscapeImageUrl;
  public String packageName;
  public String link;
  public String campaign;
  public boolean trackable;
  public boolean directOpen;
}
