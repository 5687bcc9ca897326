/*
 * Holds an in-memory, non-saved hierarchy of BIMWorkOrderTree nodes for tree navigation. Each node
 * created gets a BIMWOTREEID from a counter and is registered in _members under that id.
 * Navigation methods resolve string keys through lookupMember, follow PARENT values or a node's
 * child list, and convert at most maxRows nodes into MboValueData rows with getValuesForSet.
 * execute does nothing, so rows come only from add or setup. setup empties both the rows and the
 * registry and returns a fresh node.
 */
package psdi.app.bim.viewer.virtual;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import psdi.mbo.HierarchicalMboSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueData;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

public class BIMWorkOrderTreeSet extends NonPersistentMboSet
implements BIMWorkOrderTreeSetRemote, HierarchicalMboSetRemote
{

  public BIMWorkOrderTreeSet(MboServerInterface ms)
  throws MXException, RemoteException
  {
    super(ms);
    _members = new Hashtable<Long, BIMWorkOrderTree>();
  }

  /**
   * Unlike lookupMember, this passes the id straight to convertToLong, so a null or digit-free id
   * raises an exception instead of returning false.
   */
  boolean isMember(String id)
  {
    BIMWorkOrderTree woTree = _members.get(convertToLong(id));
    if(woTree == null)
      return false;
    return true;
  }

  /**
   * Null or empty keys give null; other keys are reduced to their digits, so "1,001" finds node
   * 1001.
   */
  BIMWorkOrderTree lookupMember(String id)
  {
    if(id == null || id.length() == 0)
      return null;
    else
      return _members.get(convertToLong(id));
  }

  /**
   * The registry is replaced along with the rows, but _uidCounter keeps counting, so ids are not
   * reused after clearing.
   */
  public void clear()
  throws MXException, RemoteException
  {
    super.clear();
    _members = new Hashtable<Long, BIMWorkOrderTree>();
  }

  protected Mbo getMboInstance(MboSet ms)
  throws MXException, RemoteException
  {
    long uid;
    BIMWorkOrderTree woTree = new BIMWorkOrderTree(ms);
    // Incrementing the counter and registering the node happen under one lock, so two nodes of
    // this set cannot get the same id.
    synchronized(this)
    {
      uid = _uidCounter++;
      woTree.setValue("BIMWOTREEID", uid);
      _members.put(new Long(uid), woTree);
    }
    return woTree;
  }

  /**
   * Returns null for an unknown key, and also when the node has no children.
   */
  public MboValueData[][] getChildren(String object, String key, String attrs[], int maxRows)
  throws MXException, RemoteException
  {
    BIMWorkOrderTree woTree = lookupMember(key);
    if(woTree == null)
      return (MboValueData[][])null;
    else
      return getValuesForSet(woTree.getChildern(), attrs, maxRows);
  }

  public MboValueData[] getParent(String object, String key, String attrs[])
  throws MXException, RemoteException
  {
    BIMWorkOrderTree woTree = lookupMember(key);
    if(woTree == null)
      return null;
    // The parent is found through the id string held in PARENT; an empty or unknown parent gives
    // null.
    key = woTree.getString("PARENT");
    BIMWorkOrderTree woTreeParent = lookupMember(key);
    if(woTreeParent == null)
      return null;
    else
      return woTreeParent.getMboValueData(attrs);
  }

  public MboValueData[][] getSiblings(String object, String key, String attrs[], int maxRows)
  throws MXException, RemoteException
  {
    BIMWorkOrderTree woTree = lookupMember(key);
    if(woTree == null)
      return (MboValueData[][])null;
    LinkedList<BIMWorkOrderTree> siblings = new LinkedList<BIMWorkOrderTree>();
    // For a non-top node, this node is removed from the list returned by getChildern before the
    // remaining children are copied as siblings.
    if(!woTree.isTop())
    {
      key = woTree.getString("PARENT");
      BIMWorkOrderTree woTreeParent = lookupMember(key);
      if(woTreeParent == null)
        return (MboValueData[][])null;
      List<BIMWorkOrderTree> childern = woTreeParent.getChildern();
      Iterator<BIMWorkOrderTree> itr = childern.iterator();
      do
      {
        if(!itr.hasNext())
          break;
        BIMWorkOrderTree woTreeSib = itr.next();
        if(woTreeSib != woTree)
          continue;
        childern.remove(woTree);
        break;
      } while(true);
      siblings.addAll(childern);

    } else
    {
      // Top nodes have no shared parent, so every other top node in the registry counts as a
      // sibling; Hashtable enumeration gives no set order.
      Enumeration<BIMWorkOrderTree> elements = _members.elements();
      do
      {
        if(!elements.hasMoreElements())
          break;
        BIMWorkOrderTree woTreeSib = elements.nextElement();
        if(woTree != woTreeSib && woTreeSib.isTop())
          siblings.add(woTreeSib);
      } while(true);
    }
    return getValuesForSet(siblings, attrs, maxRows);
  }

  public MboValueData[][] getTop(String attrs[], int maxRows)
  throws MXException, RemoteException
  {
    List<BIMWorkOrderTree> top = new LinkedList<BIMWorkOrderTree>();
    Enumeration<BIMWorkOrderTree> elements = _members.elements();
    do
    {
      if(!elements.hasMoreElements())
        break;
      BIMWorkOrderTree woTree = elements.nextElement();
      if(woTree.isTop())
        top.add(woTree);
    } while(true);
    return getValuesForSet(top, attrs, maxRows);
  }

  public MboValueData[][] getPathToTop(String object, String key, String attrs[], int maxRows)
  throws MXException, RemoteException
  {
    List<BIMWorkOrderTree> path = new LinkedList<BIMWorkOrderTree>();
    // Walks upward until a PARENT value no longer resolves. With 1003 under 1002 under top node
    // 1001, the path is 1003, 1002, 1001, starting node first.
    for(BIMWorkOrderTree woTree = lookupMember(key); woTree != null; woTree = lookupMember(key))
    {
      path.add(woTree);
      key = woTree.getString("PARENT");
    }

    return getValuesForSet(path, attrs, maxRows);
  }

  /**
   * Counts the rows in mboVec, not the registered nodes.
   */
  public int count()
  throws MXException, RemoteException
  {
    if(mboVec == null)
      return 0;
    else
      return mboVec.size();
  }

  /**
   * Always false, so the tree is never written to the database.
   */
  public boolean toBeSaved()
  throws RemoteException
  {
    return false;
  }

  public void setMboSetInfo(MboSetInfo ms)
  throws RemoteException
  {
    super.setMboSetInfo(ms);
  }

  int getDBColumnCount()
  {
    return getMboSetInfo().getMboValueCount();
  }

  /**
   * Row 0 is removed until none is left, then the registry is emptied. add creates one new node,
   * which registers itself with the next counter value.
   */
  public MboRemote setup()
  throws MXException, RemoteException
  {
    while(getMbo(0) != null)
      remove(0);
    _members.clear();
    return add();
  }

  public void execute()
  throws MXException, RemoteException
  {
  }

  public void execute(MboRemote mbo)
  throws MXException, RemoteException
  {
  }

  /**
   * Looks up the registry directly by numeric id; unknown ids give null.
   */
  public MboRemote getMboForUniqueId(long uid)
  throws MXException, RemoteException
  {
    return (MboRemote)_members.get(new Long(uid));
  }

  /**
   * An empty list gives null, not an empty array. Longer lists are cut to maxRows: five nodes with
   * maxRows 3 give the first three in list order.
   */
  private MboValueData[][] getValuesForSet(List<BIMWorkOrderTree> list, String attrs[], int maxRows)
  throws RemoteException, MXException
  {
    if(list.isEmpty())
      return (MboValueData[][])null;
    int size = list.size();
    if(size > maxRows)
      size = maxRows;
    MboValueData mboData[][] = new MboValueData[size][];
    int count = 0;
    Iterator<BIMWorkOrderTree> itr = list.iterator();
    for(; itr.hasNext() && count < size; count++)
    {
      BIMWorkOrderTree woTree = itr.next();
      mboData[count] = woTree.getMboValueData(attrs);
    }

    return mboData;
  }

  // Keeps only the digits of the id, e.g. a formatted unique id
  private Long convertToLong(String val)
  {
    val = val.trim();
    StringBuffer buf = new StringBuffer();
    for(int i = 0; val != null && i < val.length(); i++)
      if(Character.isDigit(val.charAt(i)))
        buf.append(val.charAt(i));

    // " 1,005 " becomes 1005; a string with no digits leaves an empty buffer, which Long.parseLong
    // rejects with NumberFormatException.
    return new Long(Long.parseLong(buf.toString()));
  }

  /**
   * The multi-hierarchy and unique-id methods below are stubs that return null or do nothing.
   */
  public MboValueData[][] getAllHierarchies(String object, String key, String attrs[], int maxRows)
      throws MXException, RemoteException
  {
    return (MboValueData[][])null;
  }

  public MboValueData[] getHierarchy(String object, String key)
      throws MXException, RemoteException
  {
    return null;
  }

  public void setHierarchy(String object, String key, String hierarchy)
      throws MXException, RemoteException
  {
  }

  public MboValueData getUniqueIDValue(String object, String attributes[], String values[])
      throws MXException, RemoteException
  {
    return null;
  }

  /**
   * Starts at 1001 and only grows; it is used and advanced only in getMboInstance.
   */
  private long _uidCounter = 1001L;
  /**
   * Maps each node's numeric BIMWOTREEID to the node and is the source for every key lookup and
   * for the top-level scans.
   */
  private Hashtable<Long, BIMWorkOrderTree> _members;
}
