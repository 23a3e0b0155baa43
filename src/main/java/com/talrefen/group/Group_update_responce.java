package com.talrefen.group;

/**
 * One entry of the "addgroup" array that updategroup.php returns; the same record as addgroup.php
 * gives.
 */
public class Group_update_responce extends Group_create_responce {
}
