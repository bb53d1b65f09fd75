/*
 * Loads each file in a user's folder below the configured repository path as key=value rows and
 * registers each value in the shared PropertyContainer. Each value is wrapped in a new instance of
 * a Property class named by the caller. execute checks the parameters and the repository path,
 * joins them into a folder path and rejects any folder that resolves outside the repository.
 * prepareClass then checks the named class once and passes its no-argument constructor down
 * through loadProperties, processFile and processString, which builds one Property per row.
 * Success or failure is kept in the status field, which the caller reads through getStatus.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.propertycontainer.Property;
import de.lanritro.integration.adapter.propertycontainer.PropertyContainer;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
public class PropertiesReader implements XadManInterface, Serializable {
	
	private static final long serialVersionUID = -679693297906922155L;

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesReader.class);

	
    private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/adapter/Adapters");
    private static final boolean debugMode = true;
    /**
     * Result of the most recent execute call: 1 on success, -1 on failure. It starts at 1, so
     * getStatus reports success before any call.
     */
    private int status = 1;
            
     /**
      * Returns false if the path is missing or is not a folder, at the first entry that is not a
      * regular file (such as a subfolder), or at the first file that fails. Entries already added
      * from earlier files are not removed here.
      */
     private boolean loadProperties(String directory, Constructor<?> con) {
         File dir = new File(directory);
         
         if (!dir.exists() || !dir.isDirectory()) {
        	 return false;
         }
         
         File[] files = dir.listFiles();
         
         
         // Files are handled in listFiles order, which Java does not guarantee, so which file is
         // handled first can vary.
         for (File file: files) {
        	 if (!file.exists() || !file.isFile()) {
            	 return false;
             }

            LOGGER.debug("[PropertiesReader] Processing property file: " + file);     
  
             boolean result = processFile(file, con);
             if (!result) {
                return result;
             }
         }
         return true;
     }
    
     /**
      * Returns what processString returns, or false after logging when the file cannot be opened
      * or read.
      */
     private boolean processFile(File file, Constructor<?> con) {
           LOGGER.debug("[PropertiesReader] name: " + file.getName());
     
           // determine key part 1
           String key_part_1 = null;
           if (file.getName().lastIndexOf(".properties") != -1) {
                key_part_1 = file.getName().substring(0, file.getName().lastIndexOf(".properties"));
           } else {
                key_part_1 = file.getName();
           }
           LOGGER.debug("[PropertiesReader] Key part 1: " + key_part_1);
            
           // read the file completely
           StringBuilder content = new StringBuilder();
           
           char[] buffer = new char[1024];
           
           try {
        	   FileReader reader = new FileReader(file);
        	   int count = 0;
        	   try
	           {
        		   while ((count = reader.read(buffer, 0, 1024)) != -1) {
        			   content.append(buffer, 0, count);
        		   }
        		   // Reached only once the whole file is in content, so no row is split across two
        		   // buffer reads.
        		   return processString(key_part_1, content.toString(), con);
        	   } catch (IOException ioException) {
        		   LOGGER.error(MessageFormat.format(BUNDLE.getString("general_io_error"), ioException.getMessage()), ioException);
        	   } finally {
        		   // Closing in finally releases the reader both after a read error and after
        		   // processString returns.
        		   try {
        			   reader.close();
        		   } catch (IOException closeException) {
        			   // the content has already been read or the error logged
        		   }
        	   }
           } catch(FileNotFoundException fileNotFoundException) {
        	   LOGGER.error(MessageFormat.format(BUNDLE.getString("general_file_not_found"), MDC.getActionLabel(), file));
           }
           return false;
     }
     
     /**
      * Always returns true. Rows are split on \n alone, so the \r of Windows line ends stays in
      * the row and is turned into a space and trimmed off the value. A row that starts with #
      * after trimming, or has no '=', is skipped.
      */
     private boolean processString(String key_part, String properties, Constructor<?> con) {
      LOGGER.debug("[PropertiesReader] properties=" + properties);
      
           StringTokenizer row_tokenizer = new StringTokenizer(properties, "\n");
           while (row_tokenizer.hasMoreTokens()) {
                  String propertiesRow = row_tokenizer.nextToken();
                  LOGGER.debug("[PropertiesReader] propertiesRow: " + propertiesRow);
                  if (propertiesRow.trim().startsWith("#") || propertiesRow.indexOf('=') == -1)
                       continue;
                  // The id is the text before the first '=' and is not trimmed, while the value is
                  // everything after it, trimmed. For example, "host=smtp\r" in mail.properties
                  // registers "mail.host" with value "smtp", while "host = smtp" gives key
                  // "mail.host " with a trailing space.
                  String id = propertiesRow.substring(0, propertiesRow.indexOf('='));
                  String value = propertiesRow.substring(propertiesRow.indexOf('=') + 1, propertiesRow.length()).replace('\r', ' ').trim();
                  // Each row gets its own instance. If creation fails, the row is skipped and the
                  // method still returns true.
                  Property property = getNewPropertyInstance(con);
                  if( property != null) {
                	  property.initialize(value);
                	  String full_key = key_part + "." + id;
                  
                	  PropertyContainer.addProperty(full_key, property);
                  }
           }
           return true;
     }
     
     /**
      * Always returns null. The outcome is only visible through getStatus, which each call sets to
      * 1, or to -1 on a missing parameter, a path outside the repository, a class that is no
      * Property or a failed load.
      */
     public X4Document execute(Hashtable parameters) {
      LOGGER.debug("[PropertiesReader] parameters: " + parameters.toString());

      boolean result = true;
           // Reset at each call so that a failure from an earlier call does not linger.
           status = 1;
           String rel_directory = (String)parameters.get("directory");
           String className = (String)parameters.get("classname");
           String user_id = (String)parameters.get("user_id");
           // Read from the configuration on each call rather than cached.
           String x4_repository_path = X4ConfigFactory.get().getValue("x4.xstore.repositoryPath");
           
           LOGGER.debug("[PropertiesReader] directory: " + rel_directory + " classname: " + className + " x4_repository_path: " + x4_repository_path);

           if (x4_repository_path == null || x4_repository_path.trim().length() == 0) {
              LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "PropertiesReader", "x4_repository_path"));
              status = -1;
              return null;
           }
           
           if (rel_directory == null || rel_directory.trim().length() == 0) {
              LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "PropertiesReader", "rel_directory"));
              status = -1;
              return null;
           }
           
           if (className == null || className.trim().length() == 0) {
              LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "PropertiesReader", "className"));
              status = -1;
              return null;
           }
           
           // Normalises the slashes before joining. For example, repository "/x4/repo", user_id
           // "u1" and directory "conf" give "/x4/repo/u1/conf".
           if (!rel_directory.startsWith("/")) 
              rel_directory = "/" + rel_directory;
           
           if (!x4_repository_path.endsWith("/")) 
              x4_repository_path += "/";
           
           String full_path = x4_repository_path + user_id + rel_directory;
           LOGGER.debug("[PropertiesReader] full path: " + full_path);

           // Rejects directory or user_id values such as "../.." that would resolve to a folder
           // above the repository.
           if (!isInsideDirectory(x4_repository_path, full_path)) {
              LOGGER.error("[PropertiesReader] directory is not located within the repository path: " + full_path);
              status = -1;
              return null;
           }
        
           Constructor<?> con = prepareClass(className);
           // Short-circuit: loadProperties runs only when prepareClass returned a constructor.
           result = con != null && loadProperties(full_path, con);
           if (!result)
              status = -1;
           
           return null;
     }
      
       /**
        * Compares canonical paths, so ".." segments and symbolic links are resolved before the
        * test. The separator suffix keeps sibling names out: with base "/x4/repo", "/x4/repo/u1"
        * passes but "/x4/repo2" fails. An IOException while resolving counts as outside.
        */
       private static boolean isInsideDirectory(String base, String path) {
           try {
               String basePath = new File(base).getCanonicalPath();
               String targetPath = new File(path).getCanonicalPath();
               String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
               return targetPath.equals(basePath) || targetPath.startsWith(prefix);
           } catch (IOException e) {
               return false;
           }
       }

       /**
        * @see de.lanritro.integration.adapter.XadManInterface#getStatus()
        */
       public int getStatus() {
           return status;
       }

    /**
     * Activate and Passivate have no work to do and report success.
     */
    public boolean Activate() {
         return true;
   }

   public boolean Passivate() {
         return true;
   }
   
    /**
     * The project explorer is not used.
     */
    public void init(ProjectExplorer projectExplorer) {
    }
    
    /**
     * Loads the class, takes its public no-argument constructor and creates one throwaway instance
     * only to check that the class is a Property. The constructor is returned so that each row can
     * get a fresh instance. Any failure, or a class that is not a Property, is logged where caught
     * and yields null.
     */
    private Constructor<?> prepareClass(String classname) {
         Class<?> clazz = null;
         Object instance = null;
         Constructor<?> constructor = null;

         try
         {
              clazz = Class.forName(classname);
              constructor = clazz.getConstructor();
              instance = constructor.newInstance();
         }
         catch (ClassNotFoundException cnfe)
         {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("class_not_found"), classname, cnfe.getMessage()), cnfe);
         }
         catch (IllegalAccessException iae)
         {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("illegal_access"), classname), iae);
         }
         catch (InstantiationException ie)
         {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("instantiation_error"), classname), ie);
         }
         catch (Exception e)
         {
              LogHelper.generalError(e);
         }

         if (instance == null) {
              return null;
         }
         
         if (instance instanceof Property) {
              return constructor;
         } else {
             return null;
         }
    }
    
    /**
     * Returns null after logging when the constructor throws. prepareClass already checked the
     * type, so the instanceof test below matters only for null.
     */
    private Property getNewPropertyInstance(Constructor<?> con) {
       Object instance = null;
       // creates a new property object through the prepared constructor
      try
      {
         instance = con.newInstance();
      }
      catch (IllegalArgumentException e)
      {
         LOGGER.error(MessageFormat.format(BUNDLE.getString("illegal_argument"), con.getDeclaringClass().getName()), e);
      }
      catch (InstantiationException e)
      {
         LOGGER.error(MessageFormat.format(BUNDLE.getString("instantiation_error"), con.getDeclaringClass().getName()), e);
      }
      catch (IllegalAccessException e)
      {
         LOGGER.error(MessageFormat.format(BUNDLE.getString("illegal_access"), con.getDeclaringClass().getName()), e);
      }
      catch (InvocationTargetException e)
      {
         LOGGER.error(MessageFormat.format(BUNDLE.getString("invocation_target"), con.getDeclaringClass().getName()), e);
      }
       // Each else pairs with the nearest if, so the result is either the cast instance or null.
       if( instance != null )
          if( (instance instanceof Property) )
              return (Property) instance;
        else
              return null;
       else
              return null;
     }
}
