package com.vmware.cis.linkedmode.jointool;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/*
 * options parser, builds internal map by parsing command-line arguments
 *
 * Options are started "--", and can be specified as:
 *   --option1=foo
 *   --option2 foo
 */
public class OptionsParser {
   /* internal Map to keep track of all parsed options */
   private final Properties _options = new Properties();

   public static final String OPTION_PREFIX = "--";

   public void parseCommandLine(final String [] args) {
      String arg = null;

      for (int i=0; i<args.length; i++) {
         arg = args[i];

         /* is this possibly an option? */
         if (arg == null || !arg.startsWith(OPTION_PREFIX) || arg.length() <= OPTION_PREFIX.length()) {
            System.err.println("Invalid/Unknown command-line option: \"" +arg + "\"");
            throw new IllegalArgumentException();
         }

         /* use limit variant of split to get single split at most.
          * This is in case there is an "=" in the option value,
          * since we define the first "=" as the key-val separator
          */
         String [] tokens = arg.split("=", 2);
         if (tokens.length == 2) {
            _options.put(tokens[0].substring(OPTION_PREFIX.length()), tokens[1]);
         }
         /* else option value could be following the option, so scan ahead by one */
         else {
            if (++i >= args.length) {
               System.err.println("Missing value for option: : \"" +arg + "\"");
               throw new IllegalArgumentException();
            }
            _options.put(arg.substring(OPTION_PREFIX.length()), args[i]);
         }
      }
   }

   public boolean hasOption(String optionName) {
      return (_options.getProperty(optionName) == null) ? false : true;
   }

   public String getOptionValue(String option) {
      return getOptionValue(option, false);
   }

   public String getOptionValue(String option, boolean required) {
      String value = _options.getProperty(option);
      if ((value == null || value.isEmpty()) && required ) {
            System.err.println("Required argument " + option + " not found");
            for (String s : _options.stringPropertyNames()) {
               System.out.println(s + "=" +_options.getProperty(s));
            }
            throw new IllegalArgumentException();
      }
      return value;
   }

   public Integer getIntegerOptionValue(String option, boolean required) {
      try {
         String value = getOptionValue(option, required);
         return (value == null) ? null : Integer.valueOf(value);
      }
      catch (NumberFormatException e) {
         System.err.println("Could not parse Integer argument [" + option +"]");
         throw e;
      }
   }

   public Boolean getBooleanOptionValue(String option, boolean required) {
      return Boolean.valueOf(getOptionValue(option, required));
   }

   public String getOptionValue(String option, String defaultValue) {
      String value = _options.getProperty(option);
      if (value == null) {
         value = defaultValue;
      }
      return value;
   }

   public void loadOptionsFile(String filePath) throws Exception {
      Properties optionsFileProps = new Properties();
      if (filePath != null) {
         try {
            optionsFileProps = loadProps(filePath);
         }
         catch (Exception e) {
            System.err.println("Could not load optionsfile: " +filePath);
            e.printStackTrace(System.err);
            throw e;
         }
      }

      // store all options from file
      _options.putAll(optionsFileProps);
   }

   /**
    * Utility method for merging the given properties into the options as they are.
    */
   public void parseProperties(Properties props) {
      _options.putAll(props);
   }

   /**
    * Utility method for merging additional options from another parser
    */
   public void putAll(OptionsParser parser) {
      _options.putAll(parser.getAllOptions());
   }

   private Properties getAllOptions() {
      return _options;
   }

   private static Properties loadProps(String file) throws Exception {
      FileInputStream input = null;
      try {
         input = new FileInputStream(file);
         final Properties props = new Properties();
         props.load(input);
         return props;
      }
      finally {
         IOUtils.closeQuietly(input);
      }
   }

}
