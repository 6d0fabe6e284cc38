package org.dorreto.util;

import java.util.Enumeration;

/**
 *  Skip list ordered by less(); equal() decides which stored
 *  item matches a searched item.
 **/

public abstract class SkipList {

  /**
   * next[i] is the successor on level i; a node built with n children is linked on levels 0 to n.
   */
  class Node  {
    Object  item;
    Node next[];
    Node(Object item, int nChildren) {
      this.item = item;
      next = new Node[nChildren + 1];
    }
    public String toString() {
      return "Node : " + item;
    }
  }

  private final int MaxLevel = 15;
  private Node  head;
  private int level;
  /**
   * Per-level predecessors filled by innerFind and read by insert and delete; the field is shared,
   * hence the synchronized methods.
   */
  private Node  update[];

  public boolean equal(Object lh, Object rh) {
    return( lh.equals( rh ) );
  }
  abstract public boolean less(Object lh, Object rh);

  private int leveler = 0;
  /**
   * The level is the number of low-order bit pairs that are both 1 in the insertion count. Counts
   * 0 to 2 give 0, 3 gives 1, 15 gives 2, so about one node in four rises a level.
   */
  private int getNewLevel() {
    int level = 0;
    for(int mask = 3; (mask & leveler) == mask; mask = mask << 2)
      level++;
    leveler++;
    return level;
  }

  /**
   * Returns the first node whose item is not less than the given item
   * (head if there is none), recording the predecessor on each level
   * in update.
   * @param item
   *    the thing to look for
   * @return
   *    the node found
   **/
  private Node innerFind(Object item) {
    Node node = head;
    for(int i = level; i >= 0; i--) {
      // The list is circular, so reaching head ends a level.
      while(node.next[i] != head && less(node.next[i].item, item))
	node = node.next[i];
      update[i] = node;
    }
    node = node.next[0];
    return node;
  }

  /**
   * Insertion synchronized on method. The level of each new node
   * is derived from a running insertion counter.
   **/
  public synchronized boolean insert(Object item) {
    Node node = innerFind(item);
    if(node != head && equal(node.item, item))
      return false;
    // Called only after the duplicate check, so rejected items do not advance the counter.
    int newLevel = getNewLevel();
    if(newLevel > level) {
      for(int i = level + 1; i <= newLevel; i++)
        update[i] = head;
      level = newLevel;
    }
    node = new Node(item, newLevel);
    for(int i = 0; i <= newLevel; i++) {
      node.next[i] = update[i].next[i];
      update[i].next[i] = node;
    }
    return true;
  }

  /**
   * Synchronized on method.
   **/
  public synchronized boolean delete(Object item) {
    Node node = innerFind(item);
    if(node != head && equal(node.item, item)) {
      // A node is linked only up to its own level, so the first predecessor not pointing at it
      // ends the unlinking.
      for(int i = 0; i <= level && update[i].next[i] == node; i++)
        update[i].next[i] = node.next[i];
      // Drop empty top levels so searches start at the highest occupied one.
      while(level > 0 && head.next[level] == head)
        level--;
      return true;
    }
    else {
      return false;
    }
  }

  public synchronized boolean find(Object item) {
    Node node = innerFind(item);
    return(node != head && equal( node.item, item));
  }

  /**
   * Returns the stored item, not the argument; they differ when equal() is looser than equals().
   */
  public synchronized Object findMatch(Object item) {
    Node node = innerFind(item);
    if ( node != head && equal( node.item, item) )
      return(node.item);
    else
      return(null);
  }

  /** Return a new list.
   *
   **/
  public SkipList() {
    // head is a sentinel with no item, linked to itself on every level to mark an empty list.
    head = new Node(null, MaxLevel);
    update = new Node[MaxLevel+1];
    for(int i = 0; i <= MaxLevel; i++)
      head.next[i] = head;
    level = 0;
  }

  class Walker implements Enumeration {
    private Node current;
    Walker() {
      current = head;
    }
    synchronized public boolean hasMoreElements() {
      return current.next[0] != head;
    }
    synchronized public Object nextElement() {
      current = current.next[0];
      return current.item;
    }
  }

  public Enumeration elements() {
    return new Walker();
  }

  /**
   * Display an enumeration of the elements in the list
   **/
  public String toString() {
    StringBuffer  sb  =  new StringBuffer();
    sb.append("[ ");
    Enumeration e = elements();
    while ( e.hasMoreElements() ) {
      sb.append( e.nextElement().toString() );
      if ( e.hasMoreElements() )
	sb.append(" , ");
    }
    sb.append(" ] ");
    return(sb.toString());
  }
}
