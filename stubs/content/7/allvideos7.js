[
 {
  "name": "Cell organelles overview",
  "tid": 101,
  "pos": 1,
  "url": "aB3dE5fG7hJ",
  "vid": 501
 },
 {
  "name": "Mitochondria and ATP",
  "tid": 101,
  "pos": 2,
  "url": "kL9mN1pQ3rS",
  "vid": 502
 },
 {
  "name": "Plasma membrane structure",
  "tid": 101,
  "pos": 3,
  "url": "tU5vW7xY9zA",
  "vid": 503
 }
]
