package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.StringHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A class used to gather an organization's branding settings from CSS.
 */

public class BrandingSettings implements Serializable {
  //region Variables
  private ColorSettings colorSettings;
  //endregion

  //region Properties
  /**
   * @return The color settings of the organization
   * */
  public ColorSettings getColorSettings()
  {
    return colorSettings;
  }
  //endregion

  //region Sub-classes
  /**
   * A class used to hold an organization's color settings.
   * */
  public static class ColorSettings implements Serializable {
    private Map<String, String>colors;
    /**
     * Reads sections whose header line contains "#_BrandingSettings". The section name is the text
     * after the first '-' with '{' removed. Lines containing "--WP" are "key: value;" pairs. For
     * example, "#_BrandingSettings-Colors {" starts section "Colors", and "--WPPrimary: #123456;"
     * stores "WPPrimary" -> "#123456".
     */
    private ColorSettings(String css){
      // Blank CSS gives an empty map, not null.
      if(StringUtils.isNullOrWhiteSpace(css)){
        colors = new HashMap<>();
        return;
      }

      String sectionName = null;
      Map<String, String> sectionItems = new HashMap<>();
      Map<String, Map<String, String>> colorMap = new HashMap<>();
      String cssValuePrefix = "--WP";
      String brandingSettingsIdentifier = "#_BrandingSettings";

      String[] lines = css.split("\n");
      for(String line : lines){
        line = StringHelper.trimToEmpty(line);

        if(line.contains(brandingSettingsIdentifier)){
          // The finished section is stored only when the next header starts. The last section is
          // stored after the loop.
          if(!StringUtils.isNullOrWhiteSpace(sectionName)){
            colorMap.put(sectionName, sectionItems);
          }

          sectionName = StringHelper.trimToEmpty(line.split("-")[1].replace("{", ""));
          sectionItems = new HashMap<>();
        }
        else if(line.contains(cssValuePrefix)) {
          String[] sectionItem = line.split(":");
          String key = StringHelper.trimToEmpty(sectionItem[0].replace("--", ""));
          String value = StringHelper.trimToEmpty(sectionItem[1].split(";")[0]);
          sectionItems.put(key, value);
        }
      }

      if(!StringUtils.isNullOrWhiteSpace(sectionName)){
        colorMap.put(sectionName, sectionItems);
      }

      // Only the "Colors" section is kept. If it is absent from non-blank CSS, colors stays null.
      for(String key : colorMap.keySet()){
        if(key.equals("Colors")){
          colors = colorMap.get(key);
        }
      }
    }

    /**
     * @return The map of colors for the organization.
     * */
    public Map<String, String> getColors(){
      return colors;
    }
  }
  //endregion

  //region Static Methods
  /**
   * @return BrandingSettings initiated with the organization's branding details.
   * */
  public static BrandingSettings fromCss(String css){
      BrandingSettings settings = new BrandingSettings();
      settings.colorSettings = new ColorSettings(css);
      return settings;
  }
  //endregion
}
