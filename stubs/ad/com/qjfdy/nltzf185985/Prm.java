package com.qjfdy.nltzf185985;

/**
 * Stand-in for the ad SDK's class of this name, which can't be had. PlayerRanking only declares a
 * field of it, so it is empty; no ad is shown.
 */
public class Prm {
}
