public final class UrlParser {
   private String url;
   private boolean parsed;
   private boolean secure;
   private String subdomain;
   private String host;
   private String path;

   public UrlParser(String url) {
      this.url = url;
      this.parsed = false;
   }

   private static String stripPrefix(String text, String prefix) {
      if (text.startsWith(prefix)) {
         text = text.substring(prefix.length());
      }

      return text;
   }

   private static String stripScheme(String text) {
      return stripPrefix(stripPrefix(text, "http://"), "https://");
   }

   // splits the url lazily on first access
   private void parse() {
      if (!this.parsed) {
         String rest = this.url;
         this.secure = rest.startsWith("https://");
         rest = stripScheme(rest);
         rest = stripPrefix(rest, "www");
         int pos = rest.indexOf(".");
         if (pos <= 0) {
            this.subdomain = null;
         } else {
            this.subdomain = rest.substring(0, pos);
         }

         if (pos > 0) {
            rest = rest.substring(pos);
         }

         pos = rest.indexOf("/");
         if (pos == -1) {
            this.host = rest;
         } else {
            this.host = rest.substring(0, pos);
         }

         if (pos > 0) {
            rest = rest.substring(pos);
         }

         if (pos == -1) {
            this.path = "/";
         } else {
            // The path keeps everything up to and including the last slash, dropping any file
            // name; a lone leading slash, or no slash at all, gives /.
            pos = rest.lastIndexOf('/');
            if (pos <= 0) {
               this.path = "/";
            } else {
               this.path = rest.substring(0, pos + 1);
            }
         }

         this.parsed = true;
      }
   }

   public final boolean isSecure() {
      this.parse();
      return this.secure;
   }

   public final String getHost() {
      this.parse();
      return this.host;
   }

   public final String getSubdomain() {
      this.parse();
      return this.subdomain;
   }

   public final String getPath() {
      this.parse();
      return this.path;
   }
}
