/*
 * Builds and serves the tree behind the flash view. initialize discards the old tree and starts a
 * new invisible root. It adds nodes for a recognised flash-only session, then one node per
 * configured CPU with its flash-related property groups and fixed "Verification Options" and
 * "Programs" nodes. getElements builds the tree on first use, and getChildren, hasChildren and
 * getParent walk the TreeParent and TreeObject links. The chosen starting node (defaultNode) and
 * the session flag are set during initialize and read through getters.
 */
package com.ti.uniflash.views;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.cce.CCEPropertiesEngine;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;
import com.ti.uniflash.cc3xx.configuration.ConfigurationFilesParser;
import com.ti.uniflash.cc3xx.configuration.ConfigurationObject;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ViewContentProvider implements IStructuredContentProvider,ITreeContentProvider {
        /**
         * Holds the top-level nodes; its children are what the viewer shows as roots. It stays
         * null until initialize runs, so getChildren(null) needs it built first.
         */
        private TreeParent invisibleRoot;
        private IDebugPropertiesManager debugPropertiesManager;
        /**
         * One entry per CPU whose debug properties loaded; cleared at the start of each
         * initialize.
         */
        private ArrayList<IDebugProperties> debugPropertiesList = new ArrayList<IDebugProperties>();
        /**
         * Chosen starting node. It may be set by special handling, replaced by core 0's matching
         * menu nodes, or filled with the first child of a core when still null.
         */
        private TreeParent defaultNode;
        /**
         * Set when a Sitara or CC31x flash session was recognised. For CC31x it is set even if
         * reading the configuration files failed.
         */
        private boolean specialHandleFlag = false;
        /**
         * @return  the defaultNode
         */
        public TreeParent getDefaultNode() {
            return defaultNode;
        }
        
        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }
        
        @Override
        public void dispose() {
        }
        
       // Look for a leaf node by title, recursively, and return the object
        public TreeParent recursiveSearch(String name, TreeParent parent){
               
               // Depth-first search in child order. A node with children is only descended into,
               // never compared. A parent whose name matches is therefore skipped, and the first
               // childless match found is returned.
               for(int i=0;i<getChildren(parent).length;i++)
               {
                   Object obj = getChildren(parent)[i];
                     if(obj instanceof TreeParent && !(obj == null)){
                          TreeParent target = (TreeParent)obj; 
                          if(target.hasChildren())
                          {
                              TreeParent ret = recursiveSearch(name, target);
                              if(ret != null){
                                 return ret;
                              }
                          } 
                          else if(target.getName().compareTo(name) == 0){
                               return target;
                          }	
                        }
                   
               }
               return null;    
         }

        
        @Override
        public Object[] getElements(Object parent) {
            // The first call builds the tree; later calls reuse it until initialize is called
            // again. The parent argument is not used.
            if (invisibleRoot == null)
                initialize();
            return getChildren(invisibleRoot);
        }
        @Override
        public Object getParent(Object child) {
            if (child instanceof TreeObject) {
                return ((TreeObject)child).getParent();
            }
            return null;
        }
        
        @Override
        public Object [] getChildren(Object parent) {
           // A null parent maps to the root's children. Anything that is not a TreeParent, such as
           // a plain TreeObject, gets an empty array.
           if (parent instanceof TreeParent) {
                return ((TreeParent)parent).getChildren();
           } else if (parent == null){
                return invisibleRoot.getChildren();
           }
           return new Object[0];
        }
        
        @Override
        public boolean hasChildren(Object parent) {
           if (parent instanceof TreeParent){
               return ((TreeParent) parent).hasChildren();
           }
           return false;
        }
        /**
         * Returns null for property kinds other than IGroup and INode, which addChildrenRecursive
         * treats as having no children.
         */
        private IProperties getProperties(IProperty currentProperty) {
            
            IProperties properties = null;
            if(currentProperty instanceof IGroup)
            {
                properties = ((IGroup)currentProperty).getChildren();
            }
            else if(currentProperty instanceof INode) 
            {
                properties = ((INode)currentProperty).getChildren();
            }
            
            return properties;
        
        }
        
        private void addChildrenRecursive(TreeParent currentParent, IProperty currentProperty) 
        {
            IProperties properties = getProperties(currentProperty); 
            if(null == properties || 0 == properties.getCount())
            {
               // base case of recursion, no children, reached the end
               return;
            }
        
            // this node has children
            for(int i = 0; i < properties.getCount(); i++)
            {        
                // Only IGroup children become tree nodes, and each inherits the parent's core
                // number. Other property kinds are dropped. A group with a null or empty name is
                // skipped together with its whole subtree.
                if(properties.getProperty(i) instanceof IGroup)
                {
                   String nodeName = properties.getProperty(i).getName();
                   if(null != nodeName && !nodeName.isEmpty())
                   {
                       TreeParent newParent = new TreeParent(nodeName, currentParent.getCoreNum());
                       currentParent.addChild(newParent);
                       addChildrenRecursive(newParent, properties.getProperty(i));
                   }
                }
            }
        }
        
        public boolean isSpecialHandle() {
            return specialHandleFlag;
        }
        
        private void specialHandling() {
            // The session name must match one of the two strings exactly, case included.
            String debuggerLessSessionType = DebuggerlessSession.getInstance().
                                             getActiveSession();
            if(null != debuggerLessSessionType && 
               "Sitara Flash Session".compareTo(debuggerLessSessionType) == 0)
            {
                
                // For Sitara a single node is added. initialize still goes on to add CPU nodes
                // afterwards, and core 0 can replace this default.
                TreeParent currentParent = new TreeParent("Flash Servers Configuration", 0);
                invisibleRoot.addChild(currentParent);
                defaultNode = currentParent;
                specialHandleFlag = true;
                return;
             }
             else if(null != debuggerLessSessionType && 
               "CC31x Flash Session".compareTo(debuggerLessSessionType) == 0)
            {
                try
                {
                    // One child per configuration file. If the parser throws part-way, nodes added
                    // so far stay in the tree and defaultNode remains null.
                    TreeParent firstNode = new TreeParent("CC31x Flash Setup and Control", 0);
                    invisibleRoot.addChild(firstNode);
                    ConfigurationFilesParser cp = ConfigurationFilesParser.instance();
                    for(ConfigurationObject co:cp.getConfigObjs())
                    {
                        TreeParent currentParent = new TreeParent(co.getFilename(), 0);
                        firstNode.addChild(currentParent);
                    }
                    defaultNode = firstNode;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                specialHandleFlag = true;
            }
        }
        
        public void initialize() 
        {
            // State is reset before rebuilding so repeated calls do not pile up nodes.
            // specialHandling must run after the new root exists, because it adds to
            // invisibleRoot.
            specialHandleFlag = false;
            debugPropertiesList.clear();
            defaultNode = null;
            invisibleRoot = new TreeParent("", -1);
            specialHandling();
            
            
            // Without a configured session, the tree keeps only the special-session nodes, if any.
            if(null == ConfiguredSession.getInstance().getCurrentSession())
            {
               return;
            }
            
            try
            {
              // If creation throws, the manager keeps its previous value. Should that be null, the
              // lookup below throws and is caught, and initialize stops at the null check.
              debugPropertiesManager = CCEPropertiesEngine.createInstance();
            }
            catch(Exception e)
            {
              Logger.PRINTSTACK(e); 
            }
 
           // The CPU count is read once; each pass fetches its CPU from the list again by index.
           int debugPropertiesListLength = DebugServerConfigurer.getInstance().getCpus().size();
           
           //looping thru target cores
           for(int cpuNum = 0; cpuNum < debugPropertiesListLength; cpuNum++)
           {
              IDebugProperties debugProperties = null;
            
              IDspTask cpu = null;


              try
              {
                // An unconfigured server ends the whole initialize, not just this core, leaving
                // earlier cores' nodes in place.
                if(DebugServerConfigurer.getInstance().isConfigured() == false){return;}
                  
                //get a handle to the current cpu being looped thru
                cpu = DebugServerConfigurer.getInstance().getCpus().get(cpuNum);
               
				//calculate attributes for filtered loading of the properties files
                Map<String, String> attribMap = new HashMap<String, String>();
                // The part number is always given to filter which properties load;
                // "ConnectionClass" is added only for serial connections.
                attribMap.put("partnum", cpu.getPartnum());
                
                if(DebugServerConfigurer.getInstance().isSerialConnection()){
                    //add ConnectionClass serial
                    attribMap.put("ConnectionClass", "serial");
                }
                 
                debugProperties = debugPropertiesManager.getDebugPropertiesWithAttribute(cpu.getFullPathName(), cpu.getTargetType(), attribMap); 

              }
              catch(Exception e)
              {
                Logger.PRINTSTACK(e); 
              }        
            
              // A core whose properties failed to load stops the loop, so later cores are not
              // added.
              if(null == debugProperties)
              {
                Logger.PRINTLN("ERROR: mainview ContentProvider initialize(): null == debugProperties");
                return;
              }
              
              debugPropertiesList.add(debugProperties);
            
              // create a top level node for the CPU
              TreeParent coreNode = new TreeParent(cpu.getPartnum()  + " - " + cpu.getFullPathName(), cpuNum);
              invisibleRoot.addChild(coreNode);
            
              // Create nodes for all the root menu elements
              for (int i = 0; i < debugProperties.getRootMenuElements().getCount(); i++) {
                IProperty currentProperty = debugProperties.getRootMenuElements().getProperty(i);
  
                // Only root menu elements with these three identifiers are shown; all others are
                // ignored.
                if (   currentProperty.getIden().compareTo("FlashProgrammerNode") == 0
                || currentProperty.getIden().compareTo("MSP430PropertiesNode") == 0
                || currentProperty.getIden().compareTo("SerialFlashNode") == 0) 
                {
                  String propName = currentProperty.getName();

                
                  TreeParent currentParent = new TreeParent(propName, cpuNum);
                  coreNode.addChild(currentParent);
    
                  addChildrenRecursive(currentParent, currentProperty);
    
                
                  // Only core 0 sets the default here. Each later matching element overwrites it,
                  // so the last match wins. This also replaces any default chosen by special
                  // handling.
                  if(0 == cpuNum)
                  {
                    defaultNode = currentParent;
                  }  
                }
              }    
            
                
              // hardcoded special cases 
              // if a special case rises where there is a node on the tree that is not an IProperty, add it here
            
              // MSP430 Verification Options
              if(430 == cpu.getProcessorInfo().getTargetFamilyID())
              {
                 // Add verification options node
                TreeParent verificationNode = new TreeParent("Verification Options", cpuNum);
                 // Not backed by a property. It is added for cores whose target family ID is 430.
                 coreNode.addChild(verificationNode);
              }

            
              // Programs node
              if(!DebugServerConfigurer.getInstance().isLMEthernetConnection() && !DebugServerConfigurer.getInstance().isLMSerialConnection()) // Check if it's not LM ports
              {  
                // Skipped when the connection is an LM Ethernet or LM serial port.
                TreeParent programNode = new TreeParent("Programs", cpuNum);
                coreNode.addChild(programNode);
              }
              
              // Fallback when nothing was chosen yet. For example, an MSP430 core 0 with no
              // matching menu element gets "Verification Options". Once set, later cores leave it
              // unchanged.
              if(null == defaultNode && coreNode.getChildren().length > 0)
              {
                 defaultNode = (TreeParent)coreNode.getChildren()[0];
              }   
       }
       
       
    }
}
